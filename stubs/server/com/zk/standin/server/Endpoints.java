package com.zk.standin.server;

/**
 * Registers every endpoint group of the stand-in server.
 */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StandInServer server) {
        AccountEndpoints.register(server);
        EventEndpoints.register(server);
        ChannelEndpoints.register(server);
        LaunchEndpoints.register(server);
        NoticeEndpoints.register(server);
        ReportEndpoints.register(server);
    }
}
