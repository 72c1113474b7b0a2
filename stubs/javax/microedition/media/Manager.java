package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
	Stand-in for the host's javax.microedition.media.Manager, written from its callers in
	FroggerCanvas, with only the members the game calls. The build puts it ahead of
	MicroEmulator's class, which adds each player to a list that the sampled player also changes
	from the Java Sound event thread when a clip stops. When the game closes an effect as it
	stops, the two threads break the list, and every later createPlayer throws inside the game's
	paint. This one hands on to the host's players and keeps no list: the game closes its players
	itself when it exits.
*/
public final class Manager
{
	private static final String[] TYPES = {"audio/x-wav", "audio/midi"};

	public static String[] getSupportedContentTypes(String protocol)
	{
		return TYPES.clone();
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if (type.equals(TYPES[0]))
		{
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			return player;
		}
		if (type.equals(TYPES[1]))
		{
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			return player;
		}
		throw new MediaException("Cannot play " + type);
	}
}
