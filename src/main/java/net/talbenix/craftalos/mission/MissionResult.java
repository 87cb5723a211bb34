package net.talbenix.craftalos.mission;

/**
 * Represents result of the mission.
 * Means how user solves this mission.
 */
public class MissionResult {

    private final Mission mission;
    private final double time;
    private final String rank;
    private final String reward;

    /**
     * Construct an object.
     *
     * @param mission The mission.
     * @param time    Time.
     * @param rank    rank of mission clear
     * @param reward  The reward of the mission.
     */
    public MissionResult(Mission mission, double time, String rank, String reward) {
        // Values are stored as given with no checks, and the fields cannot be reassigned. The rank
        // is plain text rather than a Mission.MissionState.
        this.mission = mission;
        this.time = time;
        this.rank = rank;
        this.reward = reward;
    }

    /**
     * Retrieves the mission.
     *
     * @return the mission
     */
    public Mission getMission() {
        return mission;
    }

    /**
     * Retrieves time
     *
     * @return time
     */
    public double getTime() {
        return time;
    }

    /**
     * get a mission rank
     *
     * @return a mission rank
     */
    public String getRank() {
        return rank;
    }

    /**
     * Reward name for this mission.
     *
     * @return name of reward
     */
    public String getReward() {
        return reward;
    }
}
