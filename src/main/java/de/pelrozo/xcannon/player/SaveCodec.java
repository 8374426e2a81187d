/*
 * Turns a game's info plus a list of per-turn loadouts into one byte array and back, and replays a
 * stored loadout on a live battle. encode writes a two-byte length, the Java-serialized info, a
 * marker, the same info as UTF-8 JSON, then eight bytes per loadout. decode scans for the marker
 * and picks one of three readers depending on where it sits; each reader replaces the shared info
 * through set and rebuilds the loadout list. applyTo picks a loadout by the battle's turn number,
 * so loadouts are kept in turn order.
 */
package de.pelrozo.xcannon.player;

import com.google.gson.Gson;

import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.GameInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public final class SaveCodec {
  /**
   * Marker between the serialized block and the JSON block; decode finds it by a byte-by-byte
   * scan.
   */
  private static final byte[] SIGNATURE = { 127, 1, 2, 3, 127 };
  private final GameInfo info;
  /**
   * One entry per recorded turn, eight bytes each when encoded.
   */
  private ArrayList<Loadout> loadouts = new ArrayList<Loadout>();

  public SaveCodec(GameInfo info) {
    // Holds a new GameInfo built from the argument rather than the argument itself.
    this.info = new GameInfo(info);
  }

  public SaveCodec(byte[] data) {
    info = new GameInfo();
    decode(data);
  }

  private byte[] encode() {
    ObjectOutput out = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    byte[] info_bin = null;
    try {
      out = new ObjectOutputStream(baos);
      out.writeObject(this.info);
      info_bin = baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException ex) {
      }
      try {
        baos.close();
      } catch (IOException ex) {
      }
    }

    byte[] json_bin = new Gson().toJson(this.info).getBytes(Charset.forName("UTF-8"));

    // Two length bytes, both encodings of info, the marker and eight bytes per loadout.
    byte[] data = new byte[2 + info_bin.length + SIGNATURE.length + json_bin.length + 8 * loadouts.size()];
    // length of everything before the loadouts, stored as two 7-bit parts
    int length = data.length - 2 - 8 * loadouts.size();
    // Each byte holds 7 bits, so it stays non-negative as a signed byte and lengths up to 16383
    // fit; e.g. length 300 gives data[0]=44 and data[1]=2, and 44 | 2<<7 reads back as 300.
    data[0] = (byte) (length & 127);
    data[1] = (byte) (length >> 7 & 127);
    int j = 2;
    for (byte b : info_bin) {
      data[j++] = b;
    }
    for (byte b : SIGNATURE) {
      data[j++] = b;
    }
    for (byte b : json_bin) {
      data[j++] = b;
    }
    // Field order here must match the order every decode reader uses.
    for (Loadout l : loadouts) {
      data[j++] = l.balls;
      data[j++] = l.cannons;
      data[j++] = l.powders;
      data[j++] = l.flags;
      data[j++] = l.headframes;
      data[j++] = l.cannonIndex;
      data[j++] = l.angle;
      data[j++] = l.power;
    }
    return data;
  }

  /**
   * Reads a layout that starts with the marker, then one version byte, a two-byte 7-bit length,
   * that many JSON bytes and the loadouts; returns 10 for a version above 2, 20 on any exception,
   * 0 otherwise.
   */
  private int decodeJsonPrefixed(byte[] data) {
    {
      int i = SIGNATURE.length;

      if (data[i++] > 2) {
        return 10; // bad version
      }
      try {
        int length = data[i++] | data[i++] << 7;
        String json = new String(data, i, length, Charset.forName("UTF-8"));
        GameInfo info = new Gson().fromJson(json, GameInfo.class);
        this.info.set(info);
        i += length;

        loadouts.clear();
        while (i < data.length) {
          Loadout l = new Loadout();
          l.balls = data[i++];
          l.cannons = data[i++];
          l.powders = data[i++];
          l.flags = data[i++];
          l.headframes = data[i++];
          l.cannonIndex = data[i++];
          l.angle = data[i++];
          l.power = data[i++];
          loadouts.add(l);
        }

        return 0;
      } catch (Exception e) {
        e.printStackTrace();
        return 20; // error
      }
    }
  }

  /**
   * Reads a layout with no marker: two length bytes, a Java-serialized GameInfo of that length,
   * then loadouts; returns 20 on a stream or class error, 0 otherwise.
   */
  private int decodeSerialized(byte[] data) {
    ByteArrayInputStream bais = null;
    ObjectInput in = null;

    int i = 0;
    int length = data[i++] | data[i++] << 7;
    bais = new ByteArrayInputStream(data, i, length);
    try {
      in = new ObjectInputStream(bais);
      GameInfo info = (GameInfo) in.readObject();
      this.info.set(info);
    } catch (StreamCorruptedException e) {
      e.printStackTrace();
      return 20; // error
    } catch (IOException e) {
      e.printStackTrace();
      return 20; // error
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return 20; // error
    } finally {
      try {
        if (bais != null) {
          bais.close();
        }
      } catch (IOException ex) {
      }
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {
      }
    }

    // Skips the two length bytes and the serialized block to reach the first loadout.
    i = 2 + length;

    loadouts.clear();
    while (i < data.length) {
      Loadout l = new Loadout();
      l.balls = data[i++];
      l.cannons = data[i++];
      l.powders = data[i++];
      l.flags = data[i++];
      l.headframes = data[i++];
      l.cannonIndex = data[i++];
      l.angle = data[i++];
      l.power = data[i++];
      loadouts.add(l);
    }

    return 0;
  }

  /**
   * Reads the layout encode writes, using only the JSON between the marker and the stored length.
   * That length counts from index 2, so with a 100-byte serialized block the marker sits at 102,
   * JSON starts at 107, and a length of 150 ends it and starts the loadouts at 152.
   */
  private int decodeJsonBlock(byte[] data, int offset) {
    try {
      int length = data[0] | data[1] << 7;
      int i = offset + SIGNATURE.length;
      String json = new String(data, i, length + 2 - i, Charset.forName("UTF-8"));
      GameInfo info = new Gson().fromJson(json, GameInfo.class);
      this.info.set(info);
      i = length + 2;

      loadouts.clear();
      while (i < data.length) {
        Loadout l = new Loadout();
        l.balls = data[i++];
        l.cannons = data[i++];
        l.powders = data[i++];
        l.flags = data[i++];
        l.headframes = data[i++];
        l.cannonIndex = data[i++];
        l.angle = data[i++];
        l.power = data[i++];
        loadouts.add(l);
      }

      return 0;
    } catch (Exception e) {
      e.printStackTrace();
      return 20; // error
    }
  }

  /**
   * Dispatches on the first marker position: at index 0 the prefixed reader, not found the
   * serialized reader, anywhere else the block reader; returns that reader's status, 0 meaning
   * success.
   */
  public final int decode(byte[] data) {
    int json_start = -1;

    // The bound means a marker is only found when at least two bytes follow it.
    check: for (int i = 0; i < data.length - SIGNATURE.length - 1; i++) {
      boolean match = true;

      for (int j = 0; j < SIGNATURE.length; j++) {
        if (data[i + j] != SIGNATURE[j]) {
          match = false;
          break;
        }
      }

      if (match) {
        json_start = i;
        break check;
      }
    }

    if (json_start == 0) { // JSON prefixed version
      return decodeJsonPrefixed(data);
    } else if (json_start < 0) { // serialized data without signature
      return decodeSerialized(data);
    } else { // serialized data, signature, then JSON
      return decodeJsonBlock(data, json_start);
    }
  }

  public final GameInfo getInfo() {
    return info;
  }

  /**
   * Returns the last num loadouts oldest first, or null if fewer than num are stored; e.g. with 5
   * stored and num 2 it adds index 3, then 4.
   */
  public final Deque<Loadout> getLastLoadouts(int num) {
    if (loadouts.size() >= num) {
      Deque<Loadout> last = new ArrayDeque<Loadout>();
      for (; num > 0; num--) {
        last.add(loadouts.get(loadouts.size() - num));
      }
      return last;
    } else {
      return null;
    }
  }

  /**
   * Replays the current turn's loadout, if one is stored: buys each item count for the active
   * team, then fires the stored cannon or ends the turn, with silent mode on throughout.
   */
  public final void applyTo(Battle game) {
    int turnNumber = game.getTurnNumber();
    if (turnNumber < loadouts.size()) {
      Loadout lo = loadouts.get(turnNumber);
      int old_team = game.getActiveIndex();

      game.setSilent(true);
      for (int i = 0; i < lo.balls; i += 1) {
        game.buy(Castle.Buyable.Balls, old_team);
      }
      for (int i = 0; i < lo.powders; i += 1) {
        game.buy(Castle.Buyable.Powder, old_team);
      }
      for (int i = 0; i < lo.cannons; i += 1) {
        game.buy(Castle.Buyable.Cannon, old_team);
      }
      for (int i = 0; i < lo.flags; i += 1) {
        game.buy(Castle.Buyable.Flag, old_team);
      }
      for (int i = 0; i < lo.headframes; i += 1) {
        game.buy(Castle.Buyable.Headframe, old_team);
      }

      boolean cannonfound = false;
      // A cannon index outside the active castle's list means no shot, so the turn is ended
      // instead.
      if (lo.cannonIndex >= 0 && lo.cannonIndex < game.getActiveCastle().getCannons().size()) {
        cannonfound = true;
        Cannon c = game.getActiveCastle().getCannons().get(lo.cannonIndex);
        c.setAngle(lo.angle);
        c.setPower(lo.power);
        game.fire(lo.cannonIndex);
      } else {
        game.endTurn();
      }
      if (cannonfound) {
        // Steps the battle until the shot resolves, so the replay finishes within this call.
        while (game.isBusy()) {
          game.update();
        }
      }
      game.setSilent(false);
    }
  }

  public final void addLoadout(Loadout lastLoadout) {
    // Stores a new Loadout built from the argument rather than the argument itself.
    loadouts.add(new Loadout(lastLoadout));
  }

  public final int getLoadoutCount() {
    return loadouts.size();
  }

  public final byte[] toBytes() {
    return encode();
  }
}
