// Starts OmsCopernicusAgERA5 as an OMS host does: sets its @In fields from name=value arguments, then executes it.
import java.io.File;
import java.lang.reflect.Field;

import org.zalsalor.gears.io.cds.OmsCopernicusAgERA5;

public class DownloadAgERA5 {

    public static void main(String[] args) throws Exception {
        OmsCopernicusAgERA5 module = new OmsCopernicusAgERA5();
        for (String arg : args) {
            // Limit 2 keeps any later '=' in the value, so "a=b=c" sets field a to "b=c".
            String[] nameValue = arg.split("=", 2);
            Field field = OmsCopernicusAgERA5.class.getField(nameValue[0]);
            // Only double fields are converted; every other field is given the raw String.
            field.set(module, field.getType() == double.class ? Double.valueOf(nameValue[1]) : nameValue[1]);
        }
        module.process();
        System.out.println("Written: " + new File(module.outFile).getAbsolutePath());
    }
}
