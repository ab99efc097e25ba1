package unnamed;

import java.util.Calendar;

/** The date and time on the phone: model = month (1-12, picks the season), version = hour (day or night art). */
public final class DeviceInfo
{
    public int model;
    public int version;

    public static DeviceInfo current()
    {
        Calendar now = Calendar.getInstance();
        DeviceInfo info = new DeviceInfo();
        info.model = now.get(Calendar.MONTH) + 1;
        info.version = now.get(Calendar.HOUR_OF_DAY);
        return info;
    }
}
