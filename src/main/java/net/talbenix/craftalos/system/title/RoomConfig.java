/*
 * Holds the settings for a game room: mode, player count, map, damage, aircraft and visibility,
 * with defaults set in the field initializers. The setters for player count, damage and visibility
 * take strings and convert them. read and write serialize the six fields in one fixed order, which
 * must stay the same in both methods.
 */
package net.talbenix.craftalos.system.title;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.glui.amount.FastSerializable;

public class RoomConfig implements FastSerializable
{
    private String mode = "stroll";
    private int playerNum = 4;
    private String map = "TutorialMap";
    private boolean damage = true;
    private String aircraft = "neutral";
    private boolean isPublic = true;

    public String getMode()
    {
        return mode;
    }

    public int getPlayerNum()
    {
        return playerNum;
    }

    public String getMap()
    {
        return map;
    }

    public boolean isDamageEnable()
    {
        return damage;
    }

    public String getAircraft()
    {
        return aircraft;
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, and the previous value is
     * then kept.
     */
    public void setPlayerNum(String playerNum)
    {
        this.playerNum = Integer.parseInt(playerNum);
    }

    public void setMap(String map)
    {
        this.map = map;
    }

    public void setDamage(String damage)
    {
        // Only the exact string "enable" gives true; any other string gives false, and null
        // throws.
        this.damage = damage.equals("enable");
    }

    public void setAircraft(String aircraft)
    {
        this.aircraft = aircraft;
    }

    public void setIsPublic(String isPublic)
    {
        // Only the exact string "public" gives true.
        this.isPublic = isPublic.equals("public");
    }

    /**
     * Reads in exactly the order write uses; adding a field means changing both methods the same
     * way.
     */
    @Override public void read(ObjectInputStream s) throws IOException
    {
        mode = s.readUTF();
        playerNum = s.readInt();
        map = s.readUTF();
        damage = s.readBoolean();
        aircraft = s.readUTF();
        isPublic = s.readBoolean();
    }

    @Override public void write(ObjectOutputStream s) throws IOException
    {
        s.writeUTF(mode);
        s.writeInt(playerNum);
        s.writeUTF(map);
        s.writeBoolean(damage);
        s.writeUTF(aircraft);
        s.writeBoolean(isPublic);
    }
}
