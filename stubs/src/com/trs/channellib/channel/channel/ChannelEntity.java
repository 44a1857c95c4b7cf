// Stand-in for ChannelManager (not served): a channel's name, and whether it is fixed (always shown).
package com.trs.channellib.channel.channel;

public class ChannelEntity {
    /** Implemented by the items a ChannelDataHelper manages. */
    public interface ChannelEntityCreater {
        ChannelEntity createChannelEntity();
    }

    private final String name;
    private final boolean fixed;

    public ChannelEntity(String name, boolean fixed) {
        this.name = name;
        this.fixed = fixed;
    }

    public String getName() {
        return name;
    }

    public boolean isFixed() {
        return fixed;
    }
}
