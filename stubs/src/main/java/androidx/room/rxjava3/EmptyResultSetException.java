/*
 * Stand-in for androidx.room:room-rxjava3, which no registry serves: the exception a single-value
 * query throws when it finds no row.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
