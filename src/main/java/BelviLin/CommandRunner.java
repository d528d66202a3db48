package BelviLin;

/** What runs a statement node (Node.execute); the engine passes itself. */
public interface CommandRunner {
}
