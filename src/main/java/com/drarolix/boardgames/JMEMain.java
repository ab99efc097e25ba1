/*
 * Connects the MIDP midlet to the game: it creates the GameCore session bound to this handler,
 * names the settings and loads sounds from the packed data file. It also opens URLs through
 * platformRequest and reads application properties.
 */
package com.drarolix.boardgames;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import unnamed.DataFile;
import unnamed.GameApp;
import unnamed.GameMidlet;
import unnamed.ScreenHandler;
import unnamed.SettingsName;
import unnamed.SoundLoader;
import unnamed.ResultCode;

public class JMEMain extends ScreenHandler
{
	protected final GameApp createSession()
	{
		return new GameCore(this);
	}

	protected final ResultCode createScreen(SettingsName identity) {
		identity.setName("AwBG");
		DataFile pak = new DataFile("/AWBoardGames.pdb");
		SoundLoader.getInstance().load(pak);
		return ResultCode.OK;
	}

	public final boolean isValid(String configUrl) {
		try {
			((MIDlet) GameMidlet.instance).platformRequest(configUrl);
		} catch (ConnectionNotFoundException e) {
		}
		// Returns true whether or not the platform could open the URL, since
		// ConnectionNotFoundException is caught and ignored.
		return true;
	}

	public final String describeName(String key) {
		return key != null ? ((MIDlet) this).getAppProperty(key) : null;
	}
}
