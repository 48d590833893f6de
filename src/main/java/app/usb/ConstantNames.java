/*
 * Turns a numeric id into a readable label by reflection over a class's constants, alongside
 * several empty nested classes.
 */
package app.usb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ConstantNames {
    @Deprecated
    public static String describeConstant(Class<?> c, int ptpId) {
        // The hex form is the fallback result, so an id with no matching constant still returns
        // something like "0x1004".
        String recognizedName = String.format("0x%04x", ptpId);

        Field[] declaration = c.getDeclaredFields();
        for(Field field : declaration){
            // Only static final int fields are compared, so a null instance is enough for getInt.
            if(field.getType() == int.class && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal((field.getModifiers()))){
                try{
                    int staticValue = field.getInt(null);
                    if(staticValue == ptpId){
                        // A matching field named X gives "X(0x1004)"; break keeps the first match
                        // when several constants share a value.
                        recognizedName = field.getName() + "(" + recognizedName + ")";
                        break;
                    }
                }
                catch(Throwable ignored){
                    ignored.printStackTrace();
                }
            }
        }
        return recognizedName;
    }

    // Empty marker classes
    @Deprecated
    public static class LegacyMarker{}

    public static class Placeholder{}

    public static class DeprecatedSlot{}

    @Deprecated
    public static class ReservedSlot{}

    public static class EmptySlot{}
}
