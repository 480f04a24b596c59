/*
 * Subclasses the same-named SMS class from another package, adding only an empty constructor.
 */
package unnamed;

public class SMS extends com.solsatra.android.GloftSMIM.SMS
{

    public SMS()
    {
    }
}
