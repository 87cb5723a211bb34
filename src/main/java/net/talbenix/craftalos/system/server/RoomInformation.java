/*
 * Describes one room: its id, its RoomConfig and its current player count. The whole object is
 * serialized by write and restored by read, always in the order id, config, count.
 */
package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.FastSerializable;

public class RoomInformation implements FastSerializable {
    private String id;
    private RoomConfig config;
    private int playerNum;
    
    /**
     * Creates an empty config so read can fill it in place.
     */
    public RoomInformation() {
        config = new RoomConfig();
    }
    
    public RoomInformation(String id, RoomConfig config) {
        this.id = id;
        this.config = config;
    }
    
    public String getId() {
        return id;
    }
    
    public RoomConfig getConfig() {
        return config;
    }
    
    public void setPlayerNum(int playerNum) {
        this.playerNum = playerNum;
    }
    
    public int getPlayerNum() {
        return playerNum;
    }
    
    public boolean isFull() {
        // Full once the current count reaches the config's limit, e.g. 4 of 4 gives true.
        if (getPlayerNum() >= config.getPlayerNum()) return true;
        return false;
    }
    
    @Override
    public String toString() {
        // Builds a pipe-separated line of the form "id | mode | 3/4 | map | damage flag |
        // aircraft".
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        sb.append(" | ");
        sb.append(config.getMode());
        sb.append(" | ");
        sb.append(getPlayerNum());
        sb.append("/");
        sb.append(config.getPlayerNum());
        sb.append(" | ");
        sb.append(config.getMap());
        sb.append(" | ");
        sb.append(config.isDamageEnable());
        sb.append(" | ");
        sb.append(config.getAircraft());
        return sb.toString();
    }

    @Override
    public void read(ObjectInputStream s) throws IOException {
        // Must read fields in the same order that write writes them.
        id = s.readUTF();
        config.read(s);
        playerNum = s.readInt();
    }
    
    @Override
    public void write(ObjectOutputStream s) throws IOException {
        s.writeUTF(id);
        config.write(s);
        s.writeInt(playerNum);
    }
}
