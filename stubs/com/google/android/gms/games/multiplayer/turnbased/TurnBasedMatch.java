package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for a Play Games turn-based match as the in-memory server keeps it: participants (the
 * creator first), the data, whose turn it is and who has finished. Parcelable, to ride in Intents.
 */
public final class TurnBasedMatch implements Parcelable {
	public final String id;
	public final ArrayList<Participant> participants = new ArrayList<Participant>();
	public byte[] data = null;
	/** The data of the finished match this one is a rematch of. */
	public byte[] previousData = null;
	/** Participant id whose turn it is; null while the match waits for an auto-matched player. */
	public String turn = null;
	/** Places still open to auto-matched players. */
	public int autoMatchSlots = 0;
	/** Player ids that finished the match; the match is finished once one has. */
	public final ArrayList<String> finishedBy = new ArrayList<String>();

	public TurnBasedMatch(String id) {
		this.id = id;
	}

	public String c() {
		return id;
	}

	/** The creator's participant id. */
	public String d() {
		return participants.get(0).id;
	}

	public byte[] n() {
		return data;
	}

	public byte[] q() {
		return previousData;
	}

	public ArrayList<Participant> j() {
		return participants;
	}

	public ArrayList<String> v() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant p : participants)
			ids.add(p.id);
		return ids;
	}

	/** The participant id of a player, or null when the player is not in the match. */
	public String a(String playerId) {
		for (Participant p : participants)
			if (p.playerId.equals(playerId))
				return p.id;
		return null;
	}

	public Participant a_(String participantId) {
		for (Participant p : participants)
			if (p.id.equals(participantId))
				return p;
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeByteArray(data);
		out.writeByteArray(previousData);
		out.writeString(turn);
		out.writeInt(autoMatchSlots);
		out.writeStringList(finishedBy);
		out.writeInt(participants.size());
		for (Participant p : participants) {
			out.writeString(p.id);
			out.writeString(p.playerId);
			out.writeString(p.f());
		}
	}

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
		@Override
		public TurnBasedMatch createFromParcel(Parcel in) {
			TurnBasedMatch m = new TurnBasedMatch(in.readString());
			m.data = in.createByteArray();
			m.previousData = in.createByteArray();
			m.turn = in.readString();
			m.autoMatchSlots = in.readInt();
			in.readStringList(m.finishedBy);
			for (int n = in.readInt(); n > 0; n--)
				m.participants.add(new Participant(in.readString(), in.readString(), in.readString()));
			return m;
		}

		@Override
		public TurnBasedMatch[] newArray(int size) {
			return new TurnBasedMatch[size];
		}
	};
}
