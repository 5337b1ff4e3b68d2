// Stand-in for an Instabug SDK internal (obfuscated bd.w0_2): the SDK's date helper, whose
// companion `a` gives today's date (midnight, local time). Instabug is not served.
package bd;

import java.util.Calendar;
import java.util.Date;

public final class w0_2 {
    public static final w0_2 a = new w0_2();

    private w0_2() {
    }

    public Date a() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
