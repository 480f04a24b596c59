/*
 * Subclasses v unchanged, declaring only an empty public no-argument constructor.
 */
package unnamed;

import com.solsatra.android.GloftSMIM.v;

public class AutoUpdate extends v
{

    public AutoUpdate()
    {
    }
}
