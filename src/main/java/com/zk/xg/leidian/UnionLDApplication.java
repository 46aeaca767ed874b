package com.zk.xg.leidian;

import com.welrilio.channel.unionchannel.GalratroUnionApplication;

/**
 * Inherits all behaviour from GalratroUnionApplication without changes.
 */
public class UnionLDApplication extends GalratroUnionApplication {
}
