/*
 * Checks that SaveCodec turns game settings and loadouts into bytes and back, and that it decodes
 * the layouts a replay log may arrive in. Test data is built here byte by byte: prefixed() makes
 * the signed, versioned JSON layout and serialized() makes the Java-serialization layout, and both
 * end with the same two loadouts. assertHoldsTheGame compares settings through their Gson JSON and
 * compares loadouts through their raw bytes. decode answers 0 on success, 10 for an unknown
 * version and 20 for a block that cannot be read.
 */
package de.pelrozo.xcannon.player;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import de.pelrozo.xcannon.game.GameInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Deque;

import org.junit.Test;

/** The replay log: its three layouts, its answers to bad data and its newest loadouts. */
public class SaveCodecTest {
    private static final byte[] SIGNATURE = { 127, 1, 2, 3, 127 };
    /** A fire loadout (bought a ball, two powders, a headframe; cannon 0 at 45 degrees, power 70) and an end of turn. */
    private static final byte[] LOADOUTS = { 1, 0, 2, 0, 1, 0, 45, 70, 0, 0, 0, 1, 0, 127, 0, 0 };

    private static GameInfo info() {
        GameInfo info = new GameInfo();
        info.mType = GameInfo.Type.TwoPlayer;
        info.mRandomSeed = 1234567;
        info.mPlayer1Name = "Ann";
        info.mPlayer2Name = "Bo";
        info.mShotsPerTurn = 2;
        info.mWorldSize = GameInfo.WorldSize.Big;
        info.mAILevel = GameInfo.AILevel.Hard;
        info.mLevelType = GameInfo.LevelType.SandDesert;
        info.mCastleSize = new GameInfo.CastleSize[] { GameInfo.CastleSize.Big, GameInfo.CastleSize.Huge };
        info.mTrajectoryHelp = true;
        return info;
    }

    /**
     * Reads eight consecutive bytes in the same field order that bytes() writes, so the two
     * round-trip; offset 8 in LOADOUTS is the second loadout.
     */
    private static Loadout loadout(byte[] b, int at) {
        Loadout l = new Loadout();
        l.balls = b[at]; l.cannons = b[at + 1]; l.powders = b[at + 2]; l.flags = b[at + 3];
        l.headframes = b[at + 4]; l.cannonIndex = b[at + 5]; l.angle = b[at + 6]; l.power = b[at + 7];
        return l;
    }

    private static byte[] bytes(Deque<Loadout> loadouts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Loadout l : loadouts)
            out.writeBytes(new byte[] { l.balls, l.cannons, l.powders, l.flags, l.headframes, l.cannonIndex, l.angle, l.power });
        return out.toByteArray();
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }

    private static byte[] length(int n) {
        // Low seven bits come first, then the next seven, so only lengths up to 16383 fit; for
        // example, 300 becomes 44 and then 2.
        return new byte[] { (byte) (n & 127), (byte) (n >> 7 & 127) };
    }

    private static byte[] json() {
        return new Gson().toJson(info()).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] prefixed(int version, byte[] json) {
        // Signature, one version byte, the two-byte JSON length, the JSON itself, then the
        // loadouts.
        return join(SIGNATURE, new byte[] { (byte) version }, length(json.length), json, LOADOUTS);
    }

    private static byte[] serialized() throws IOException {
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bin)) {
            out.writeObject(info());
        }
        // This layout has no signature or version: just the length, the object stream and the
        // loadouts.
        return join(length(bin.size()), bin.toByteArray(), LOADOUTS);
    }

    private static void assertHoldsTheGame(SaveCodec codec) {
        assertEquals(new Gson().toJson(info()), new Gson().toJson(codec.getInfo()));
        assertEquals(2, codec.getLoadoutCount());
        // Sixteen bytes, which is two loadouts of eight fields each, must come back in play order.
        assertArrayEquals(LOADOUTS, bytes(codec.getLastLoadouts(2)));
    }

    @Test
    public void bytesWrittenDecodeToTheSameSettingsAndLoadouts() {
        SaveCodec codec = new SaveCodec(info());
        codec.addLoadout(loadout(LOADOUTS, 0));
        codec.addLoadout(loadout(LOADOUTS, 8));
        assertHoldsTheGame(new SaveCodec(codec.toBytes()));
    }

    @Test
    public void theJsonPrefixedAndTheSerializedLayoutsDecodeInPlaceOfWhatWasHeld() throws IOException {
        for (byte[] data : new byte[][] { prefixed(2, json()), serialized() }) {
            SaveCodec codec = new SaveCodec(new GameInfo());
            codec.addLoadout(new Loadout());
            // The expected count of 2, and not 3, shows that decode replaced the empty loadout
            // held before it and did not add to it.
            assertEquals(0, codec.decode(data));
            assertHoldsTheGame(codec);
        }
    }

    @Test
    public void aWrongVersionAnswers10AndABrokenBlockAnswers20() throws IOException {
        SaveCodec codec = new SaveCodec(new GameInfo());
        assertEquals(10, codec.decode(prefixed(3, json())));
        // Valid JSON, but an array where the settings object belongs.
        assertEquals(20, codec.decode(prefixed(2, "[1,2]".getBytes(StandardCharsets.UTF_8))));
        byte[] partLoadout = prefixed(2, json());
        // Cutting three bytes leaves the second loadout with only five of its eight bytes.
        assertEquals(20, codec.decode(java.util.Arrays.copyOf(partLoadout, partLoadout.length - 3)));
        byte[] written = new SaveCodec(info()).toBytes();
        // No loadouts were added, so the test takes the JSON to end the written bytes; this
        // overwrites its first byte.
        written[written.length - json().length] = '[';
        assertEquals(20, codec.decode(written));
        byte[] stream = serialized();
        // Index 2 is the first byte after the two length bytes, which is the start of the object
        // stream's header.
        stream[2] = 0;
        assertEquals(20, codec.decode(stream));
    }

    @Test
    public void lastLoadoutsAreTheNewestInPlayOrder() {
        SaveCodec codec = new SaveCodec(info());
        for (int i = 0; i < 3; i++) {
            Loadout l = new Loadout();
            l.cannonIndex = (byte) i;
            codec.addLoadout(l);
        }
        Deque<Loadout> last = codec.getLastLoadouts(2);
        // With three loadouts held, asking for two yields indices 1 and 2, oldest first.
        assertEquals(1, last.pollFirst().cannonIndex);
        assertEquals(2, last.pollFirst().cannonIndex);
        assertTrue(last.isEmpty());
        assertTrue(codec.getLastLoadouts(0).isEmpty());
        // Asking for more loadouts than are held (4 against 3) yields null rather than a shorter
        // deque.
        assertNull(codec.getLastLoadouts(4));
    }
}
