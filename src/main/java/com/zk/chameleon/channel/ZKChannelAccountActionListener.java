package com.zk.chameleon.channel;

/**
 * The game's account listener; the same contract as IAccountActionListener, so it can be handed
 * straight to a channel.
 */
public interface ZKChannelAccountActionListener extends IAccountActionListener {
}
