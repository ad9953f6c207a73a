// Stand-in for the platform's kd.bos.dataentity.resource.ResManager, which loads translated texts;
// here the text given is the text answered.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * The text, formatted with args when there are any (callers that pass none format it themselves).
     */
    public static String loadKDString(String text, String resId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
