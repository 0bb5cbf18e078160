// Thrown by RecordStorage's getters when a key is not in the store.
public final class RecordNotFoundException extends Exception {
}
