// Stand-in for the tenant-management console that calls OpenTenant in production: reads the
// params of one job from JSON files, calls the OpenTenant method of that name and prints its answer.
package stubs.console;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bas.tenant.actions.OpenTenant;

import org.apache.log4j.BasicConfigurator;

public class TenantConsole {

    /**
     * Usage: TenantConsole &lt;job name&gt; &lt;params.json&gt; [more params.json ...]; a later file's
     * entries replace an earlier one's. Strings pass as they are, nested objects and arrays as JSON text.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: TenantConsole <job name> <params.json> [more params.json ...]");
            System.exit(2);
        }
        BasicConfigurator.configure();
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String text = new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8);
            JSONObject json = JSON.parseObject(text);
            for (Map.Entry<String, Object> e : json.entrySet()) {
                Object value = e.getValue();
                params.put(e.getKey(), value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        }
        Method job = OpenTenant.class.getMethod(args[0], Map.class);
        System.out.println(job.invoke(null, params));
    }
}
