/*
 * Carries an integer flag plus an ordered list of strings, serialized by hand: the flag as a raw
 * int, then the whole Vector as one object.
 */
package com.minovel.livechat.share;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

public class HandleRequest implements Externalizable {

    private int flag;
    private Vector content = new Vector();

    public void addContent(String content) {
        this.content.add(content);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getContent(int index) {
        // An index outside zero to size minus one throws.
        return (String) content.get(index);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(flag);
        out.writeObject(content);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads must mirror writeExternal's order, int first, then the Vector.
        flag = in.readInt();
        content = (Vector) in.readObject();
    }
}
