package cn.smssdk;

/**
 * Stand-in for Mob SMSSDK's EventHandler: told the result of each SMSSDK call. Not the vendor's code.
 */
public abstract class EventHandler {
    /** result is SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable whose message is JSON {"status","detail"}. */
    public abstract void afterEvent(int event, int result, Object data);
}
