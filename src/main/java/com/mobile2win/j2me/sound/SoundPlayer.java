package com.mobile2win.j2me.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and effects, one player a slot. Nothing plays while enabled is false.
 */
public class SoundPlayer {

    /**
     * 0 to 100, handed to each player's VolumeControl by applyVolume.
     */
    public int volume = 50;
    public boolean enabled;
    private final String[] paths;
    private final String[] mimeTypes;
    private final Player[] players;

    public SoundPlayer(String[] paths, String[] mimeTypes) {
        this.paths = paths;
        this.mimeTypes = mimeTypes;
        players = new Player[paths.length];
    }

    /**
     * Makes the slot's player from a resource; one that can't be made is reported and the slot
     * stays empty.
     */
    public void load(int slot, String path, String mime) {
        if (players[slot] != null) {
            players[slot].close();
        }
        players[slot] = null;
        try {
            players[slot] = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
            if (players[slot] == null) {
                System.out.println("no player for " + path + " (" + mime + ")");
                return;
            }
            players[slot].realize();
            applyVolume();
        } catch (Exception e) {
            players[slot] = null;
            System.out.println("error in loading sound " + path + " " + e);
        }
    }

    /**
     * Plays the slot loopCount times (-1 without end), from its resource again once it has
     * played out.
     */
    public void start(int slot, int loopCount) {
        if (!enabled) {
            return;
        }
        if (players[slot] == null || players[slot].getState() == Player.CLOSED) {
            load(slot, paths[slot], mimeTypes[slot]);
        }
        Player player = players[slot];
        if (player == null) {
            return;
        }
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            System.out.println("error in playing sound " + paths[slot] + " " + e);
        }
    }

    /**
     * Starts the slot once unless it is playing already.
     */
    public void selectTrack(int slot) {
        if (players[slot] == null || players[slot].getState() != Player.STARTED) {
            start(slot, 1);
        }
    }

    public void stop() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (Exception e) {
                System.out.println("error in stopping sound " + e);
            }
        }
    }

    public void applyVolume() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() != Player.CLOSED) {
                VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(volume);
                }
            }
        }
    }
}
