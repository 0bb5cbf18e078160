/*
 * Holds a named script value that is either a byte (type 0) or text (type 1). The stream
 * constructor reads a length-prefixed name, a type byte and the matching value, then appends
 * itself to the given vector.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class ScriptVariable
{
    public byte valueType;
    public String textValue;
    public byte byteValue;
    public String name;
    public void setByteValue(byte val)
    {
        valueType = 0;
        byteValue = val;
    }

    public ScriptVariable(RecordStorage storage, String varName)
    {
        textValue = "";
        name = varName;
    }

    /**
     * Type 0 is shown as a decimal number, type 1 as its text, and any other type as an empty
     * string.
     */
    static String describe(ScriptVariable sv)
    {
        if(sv.valueType == 0)
            return String.valueOf(sv.byteValue);
        if(sv.valueType == 1)
            return sv.textValue;
        else
            return "";
    }

    public ScriptVariable(RecordStorage storage, Vector vec, ByteArrayInputStream stream)
        throws IOException
    {
        textValue = "";
        int byteArraySize;
        // The name length is one byte, 1 to 255; a zero length or end of stream (-1) throws.
        if((byteArraySize = stream.read()) <= 0)
            throw new IOException();
        byte name[] = new byte[byteArraySize];
        stream.read(name);
        this.name = new String(name);
        valueType = (byte)stream.read();
        if(valueType == 0)
        {
            byteValue = (byte)stream.read();
            if(GameHelper.debugLevel == 0)
            {
                vec.addElement(this);
                return;
            }
        }
        if(valueType == 1)
        {
            // The text length is also a single byte, so text holds at most 255 bytes.
            byte textValue[] = new byte[byteArraySize = stream.read()];
            stream.read(textValue);
            this.textValue = new String(textValue);
        }
        vec.addElement(this);
    }
}
