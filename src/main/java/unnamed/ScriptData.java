/*
 * Parses a scripted entry from a stream: an id, a list of byte keys and, for each key, frame and
 * opcode data for two FrameTables plus a list of typed condition values. A type byte and its
 * payload value close the record. hasKey and conditionsMet search the keys for the first match,
 * and conditionsMet hands that key's conditions to MotionPlayer.checkConditions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ScriptData {
    public int id;
    public byte[] keys;
    public FrameTable primaryTable;
    public FrameTable secondaryTable;
    private Object[][] values;
    private byte[][] valueTypes;
    public byte type;
    public Object payload;
    /**
     * When true, both lookups report false regardless of the keys.
     */
    public boolean disabled = false;
    
    public final boolean hasKey(byte key) {
        if(this.keys == null || this.disabled) {
            return false;
        }
        
        for(int i = 0; i < this.keys.length; i++) {
            if(this.keys[i] == key) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Only the first matching key is evaluated, so later duplicates are never reached; an absent
     * key gives false without calling the player.
     */
    public final boolean conditionsMet(byte key, MotionPlayer player) {
        if(this.keys == null || this.disabled) {
            return false;
        }
        
        for(int i = 0; i < this.keys.length; i++) {
            if(this.keys[i] == key) {
                return player.checkConditions(this.values[i], this.valueTypes[i]);
            }
        }
        
        return false;
    }
    
    /**
     * Leaves keys null, so both lookups return false for such an instance.
     */
    public ScriptData() {
        this.type = 19;
    }
    
    /**
     * Record layout: an int id and a byte count, then for each key a byte key, a primary block, a
     * secondary block and a conditions block. A negative count throws NegativeArraySizeException.
     */
    public ScriptData(DataInputStream stream) throws IOException {
        id = stream.readInt();
        byte size = stream.readByte();
        keys = new byte[size];
        primaryTable = new FrameTable(size);
        secondaryTable = new FrameTable(size);
        values = new Object[size][];
        valueTypes = new byte[size][];
        int i3;
        
        for(int index = 0; index < size; index++) {
            keys[index] = stream.readByte();
            
            // A positive frame count n allocates n + 1 rows of seven floats plus flags. Row 0 is a
            // zero start row with flag false, and rows 1..n come from the stream, so three frames
            // give four rows. A count of zero or less reads nothing and does not assign
            // frames[index].
            int frameCount;
            if((frameCount = stream.readInt()) > 0) {
                primaryTable.frames[index] = new float[frameCount + 1][7];
                primaryTable.flags[index] = new boolean[frameCount + 1];
                primaryTable.frames[index][0][6] = 0.0F;
                primaryTable.flags[index][0] = false;
                
                for(int i1 = 1; i1 < frameCount + 1; i1++) {
                    for(i3 = 0; i3 < 7; i3++) {
                        primaryTable.frames[index][i1][i3] = stream.readFloat();
                    }
                    
                    primaryTable.flags[index][i1] = stream.readBoolean();
                }
            }
            
            // Opcodes and payloads are read even when there were no frames; each payload's format
            // is chosen by its opcode byte.
            int count = stream.readInt();
            primaryTable.opcodes[index] = new byte[count];
            primaryTable.payloads[index] = new Object[count];
            
            for(i3 = 0; i3 < count; i3++) {
                primaryTable.opcodes[index][i3] = stream.readByte();
                primaryTable.payloads[index][i3] = ValueReader.readTypedValue(stream, primaryTable.opcodes[index][i3], true);
            }
            
            // Same layout as the primary frames, read into secondaryTable.
            if((count = stream.readInt()) > 0) {
                secondaryTable.frames[index] = new float[count + 1][7];
                secondaryTable.flags[index] = new boolean[count + 1];
                secondaryTable.frames[index][0][6] = 0.0F;
                secondaryTable.flags[index][0] = false;
                
                for(i3 = 1; i3 < count + 1; i3++) {
                    for(int component = 0; component < 7; component++) {
                        secondaryTable.frames[index][i3][component] = stream.readFloat();
                    }
                    
                    secondaryTable.flags[index][i3] = stream.readBoolean();
                }
            }
            
            count = stream.readInt();
            
            secondaryTable.opcodes[index] = new byte[count];
            secondaryTable.payloads[index] = new Object[count];
            
            for(i3 = 0; i3 < count; i3++) {
                secondaryTable.opcodes[index][i3] = stream.readByte();
                secondaryTable.payloads[index][i3] = ValueReader.readTypedValue(stream, secondaryTable.opcodes[index][i3], true);
            }
            
            // Condition values are read with the last readTypedValue argument false, unlike the
            // table payloads.
            count = stream.readInt();
            this.values[index] = new Object[count];
            this.valueTypes[index] = new byte[count];
            
            for(i3 = 0; i3 < count; i3++) {
                this.valueTypes[index][i3] = stream.readByte();
                this.values[index][i3] = ValueReader.readTypedValue(stream, this.valueTypes[index][i3], false);
            }
        }
        
        // The payload's format is chosen by the type byte just read.
        this.type = stream.readByte();
        this.payload = ValueReader.readValue(stream, this.type);
    }
}
