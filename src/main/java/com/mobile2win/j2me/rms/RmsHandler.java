package com.mobile2win.j2me.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved progress: the highest level reached, the sound setting and the local score table,
 * best first, kept in one record of a record store.
 */
public class RmsHandler {

    public int level;
    public int sound;
    public String[] names;
    public int[] scores;
    private final String storeName;

    /**
     * Starts from the preset table, level 0 and sound 0 until load() finds a saved one.
     */
    public RmsHandler(String storeName, String[] presetNames, int[] presetScores) {
        this.storeName = storeName;
        names = presetNames;
        scores = presetScores;
    }

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                level = in.readInt();
                sound = in.readInt();
                for (int i = 0; i < names.length; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in reading record store " + e);
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(sound);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in writing record store " + e);
        }
    }

    /**
     * The index at which the score enters the table, above the first entry it beats, or -1 when
     * it beats none.
     */
    public int findPosition(int score) {
        for (int i = 0; i < scores.length; i++) {
            if (score > scores[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the entry at position, moves those below down one (the last drops off) and saves.
     */
    public void insertScore(int position, int score, String name) {
        for (int i = scores.length - 1; i > position; i--) {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
        }
        scores[position] = score;
        names[position] = name;
        save();
    }
}
