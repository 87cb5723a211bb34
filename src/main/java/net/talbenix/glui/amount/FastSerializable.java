/*
 * Lets a type write and read its own data directly on object streams; read must consume what write
 * produced, in the same order.
 */
package net.talbenix.glui.amount;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface FastSerializable {
	void read(ObjectInputStream s) throws IOException;
	void write(ObjectOutputStream s) throws IOException;
}
