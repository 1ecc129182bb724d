package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game gets when the player's real name is verified.
 */
public class RealNameInfo {

    private final String name;
    private final String idCard;

    public RealNameInfo(String name, String idCard) {
        this.name = name;
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
