package app.callbacks;

/**
 * Single-method contract: implementers supply their current state on request.
 */
public interface SessionHolder {
    x6.q_2 getState();
}
