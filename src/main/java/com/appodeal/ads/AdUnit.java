package com.appodeal.ads;

/**
 * A named video network, and the VideoActivity showing its ad; its network is null when the
 * network can't run here.
 */
public class AdUnit {
    public static class State {
        VideoActivity activity;

        public VideoActivity getActivity() {
            return activity;
        }
    }

    public final String name;
    public final String[] requiredActivities;
    /**
     * May be null, and AdManager then counts the load as failed.
     */
    public final VideoNetwork network;
    /**
     * Each unit owns one State, created with it and never replaced.
     */
    private final State state = new State();

    public AdUnit(String name, String[] requiredActivities, VideoNetwork network) {
        this.name = name;
        this.requiredActivities = requiredActivities;
        this.network = network;
    }

    public State getState() {
        return state;
    }
}
