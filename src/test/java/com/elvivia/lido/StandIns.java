package com.elvivia.lido;

import java.io.IOException;
import java.io.UncheckedIOException;

import stub.community.CommunityServer;
import stub.gateway.HomeGateway;

/** Starts the community stand-in once per JVM on a free loopback port and points the app at it (lido.server). */
public final class StandIns {

    private static CommunityServer community;

    public static synchronized CommunityServer community() {
        if (community == null) {
            try {
                community = CommunityServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // each Robolectric sandbox loads this class anew and starts its own server: point the app at this one
        System.setProperty("lido.server", "http://127.0.0.1:" + community.port());
        return community;
    }

    private static HomeGateway gateway;

    /** Starts the home-gateway stand-in once per JVM on 127.0.0.1:49000 (the port sporch.RegisterAct fixes), with its video and SIP ports. */
    public static synchronized HomeGateway gateway() {
        if (gateway == null) {
            try {
                gateway = HomeGateway.start(49000);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return gateway;
    }
}
