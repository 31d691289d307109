/*
 * Runs as an AsyncTask that measures memory, kills running services, tasks and app processes, then
 * measures memory again. Total RAM comes from the first line of /proc/meminfo, and available
 * memory from `ActivityManager`. An entry is skipped when it matches the stored ignore list
 * exactly or when its name contains one of three vendor prefixes. `number` selects the caller.
 * With 0, the task fills static fields on `mActivity` and returns a text summary of total, freed
 * and free memory. With 1, it returns a percentage that `onPostExecute` shows on the Settings wave
 * view.
 */
package fug.cleanram;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearRAM extends AsyncTask<String, Void, String> {

    Context context;
    int number;
    /**
     * These strings are written in `doInBackground` and read again in `onPostExecute`.
     */
    String lastValue ="";
    String freeValue ="";
    String freeValue_cl ="";

    public ClearRAM(Context context, int number) {
        this.context = context;
        this.number = number;
    }

    @Override
    protected String doInBackground(String... params) {
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totalRam = 0;
        double free1 = 0;
        double free2 = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            try {
                // The first line of /proc/meminfo is MemTotal in kB. The loop keeps the last run
                // of digits, so "MemTotal: 3809012 kB" gives "3809012".
                String line = reader.readLine();
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(line);
                String value = "";
                while(m.find()) {
                    value = m.group(1);
                }
                reader.close();

                final ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                free2 = mi.availMem;
                totalRam = Double.parseDouble(value);
                double mb = totalRam/1024.0;
                double gb = totalRam/1048576.0;
                double tb = totalRam/1073741824.0;
                // The largest unit whose value exceeds 1 is chosen. For example, 3809012 kB gives
                // gb = 3.63, so the text is "3.63 GB"; "#.##" drops any trailing zeros.
                if (tb > 1) {
                    lastValue = twoDecimalForm.format(tb).concat(" TB");
                } else if (gb > 1) {
                    lastValue = twoDecimalForm.format(gb).concat(" GB");
                } else if (mb > 1) {
                    lastValue = twoDecimalForm.format(mb).concat(" MB");
                } else {
                    lastValue = twoDecimalForm.format(totalRam).concat(" KB");
                }

                // This `freeValue` is written to the log at 292 and then replaced after the second
                // reading.
                double mb3 = free2/1024.0;
                double gb3 = free2/1048576.0;
                double tb3 = free2/1073741824.0;
                if (tb3 > 1) {
                    freeValue = twoDecimalForm.format(tb3).concat(" TB");
                } else if (gb3 > 1) {
                    freeValue = twoDecimalForm.format(gb3).concat(" GB");
                } else if (mb3 > 1) {
                    freeValue = twoDecimalForm.format(mb3).concat(" MB");
                } else {
                    freeValue = twoDecimalForm.format(free2).concat(" KB");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        Log.e("RAM", "Total: " + lastValue + " Free: " + freeValue);

        ArrayList<Item> items = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ItemIgnore> itemsIgnore = LoadSaveListIgnor.LoadList(context);

        // An empty ignore list is seeded with this app's own package, so the kill loops below pass
        // over it.
        if(itemsIgnore.size() == 0){
            itemsIgnore.add(new ItemIgnore("fug.cleanram"));
            LoadSaveListIgnor.SaveList(context,itemsIgnore);
        }

        // The argument is the maximum number of entries to return.
        final List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(999999);
        if(services != null){
            for (int j = 0; j < services.size(); j++) {
                Boolean listIgnor = false;
                for (int i = 0; i < itemsIgnore.size(); i++) {
                    // For services, ignore entries are compared with the service's package name.
                    if (itemsIgnore.get(i).getName().equals(services.get(j).service.getPackageName())) {
                        listIgnor = true;
                    }
                }

                // Four conditions decide a kill: the package is not on the ignore list and
                // contains none of the three prefixes. Each condition uses the non-short-circuit
                // `&`, so all of them are evaluated.
                if(!listIgnor & !services.get(j).service.getPackageName().contains("com.android") & !services.get(j).service.getPackageName().contains("com.sec.android") & !services.get(j).service.getPackageName().contains("com.samsung")){
                    Process.killProcess(services.get(j).pid);
                    Process.sendSignal(services.get(j).pid, Process.SIGNAL_KILL);
                    am.killBackgroundProcesses(services.get(j).service.getPackageName());
                    Log.i("Services",services.get(j).service.getClassName() + " Pid:" + services.get(j).pid );
                }
            }
        }

        // Tasks are matched through the package of their top activity.
        final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(999999);
        if(tasks != null){
            for (int j = 0; j < tasks.size(); j++) {
                Boolean listIgnor = false;
                for (int i = 0; i < itemsIgnore.size(); i++) {
                    if (itemsIgnore.get(i).getName().equals(tasks.get(j).topActivity.getPackageName())) {
                        listIgnor = true;
                    }
                }

                if(!listIgnor & !tasks.get(j).topActivity.getPackageName().contains("com.android") & !tasks.get(j).topActivity.getPackageName().contains("com.sec.android") & !tasks.get(j).topActivity.getPackageName().contains("com.samsung")){
                    am.killBackgroundProcesses(tasks.get(j).topActivity.getPackageName());
                    Process.killProcess(tasks.get(j).id);
                    Process.sendSignal(tasks.get(j).id, Process.SIGNAL_KILL);
                    Log.i("Tasks",tasks.get(j).topActivity.getPackageName() + " Pid:" + tasks.get(j).id );
                }
            }
        }


        // Process names are compared by exact equality, so a process whose name differs from its
        // package needs its own ignore entry.
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            Boolean listIgnor = false;
            for (int i = 0; i < itemsIgnore.size(); i++) {
                if (itemsIgnore.get(i).getName().equals(processInfo.processName)) {
                    listIgnor = true;
                }
            }

            if (!listIgnor & !processInfo.processName.contains("com.android") & !processInfo.processName.contains("com.sec.android") & !processInfo.processName.contains("com.samsung")) {

                Log.e("Proccess", processInfo.processName + " : " + processInfo.pid);
                Process.killProcess(processInfo.pid);
                Process.sendSignal(processInfo.pid, Process.SIGNAL_KILL);
                am.killBackgroundProcesses(processInfo.processName);
                Log.e("RAM Kill", processInfo.processName);

            }
        }


        // Memory is read a second time after the kills; `free1` is the available memory now and
        // `free2` is the earlier reading.
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            try {
                String line = reader.readLine();
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(line);
                String value = "";
                while(m.find()) {
                    value = m.group(1);
                }
                reader.close();

                final ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                free1 = mi.availMem;
                totalRam = Double.parseDouble(value);
                double mb = totalRam/1024.0;
                double gb = totalRam/1048576.0;
                double tb = totalRam/1073741824.0;
                if (tb > 1) {
                    lastValue = twoDecimalForm.format(tb).concat(" TB");
                } else if (gb > 1) {
                    lastValue = twoDecimalForm.format(gb).concat(" GB");
                } else if (mb > 1) {
                    lastValue = twoDecimalForm.format(mb).concat(" MB");
                } else {
                    lastValue = twoDecimalForm.format(totalRam).concat(" KB");
                }

                // availMem is in bytes; bring it close to the kilobytes of /proc/meminfo
                double free_cl = (free1-free2)/1000.0;
                double mb_cl = free_cl/1024.0;
                double gb_cl = free_cl/1048576.0;
                double tb_cl = free_cl/1073741824.0;
                if (tb_cl > 1) {
                    freeValue_cl = twoDecimalForm.format(tb_cl).concat(" TB");
                } else if (gb_cl > 1) {
                    freeValue_cl = twoDecimalForm.format(gb_cl).concat(" GB");
                } else if (mb_cl > 1) {
                    freeValue_cl = twoDecimalForm.format(mb_cl).concat(" MB");
                } else {
                    freeValue_cl = twoDecimalForm.format(free_cl).concat(" KB");
                }

                // `free1` is scaled in place, so the percentage below also uses this scaled value.
                free1 /= 1000.0;
                double mb2 = free1/1024.0;
                double gb2 = free1/1048576.0;
                double tb2 = free1/1073741824.0;

                if (tb2 > 1) {
                    freeValue = twoDecimalForm.format(tb2).concat(" TB");
                } else if (gb2 > 1) {
                    freeValue = twoDecimalForm.format(gb2).concat(" GB");
                } else if (mb2 > 1) {
                    freeValue = twoDecimalForm.format(mb2).concat(" MB");
                } else {
                    freeValue = twoDecimalForm.format(free1).concat(" KB");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Log.e("RAM", "Total: " + lastValue + " Free: " + freeValue);
        String str = null;

        if (number == 0 & mActivity.context != null) {
            // `(int)free1` is cast before the multiply, so the arithmetic is in int. For example,
            // 1,700,000 × 100 / 3,809,012 gives 44.
            mActivity.RAM_PERSENT = (int)free1*100 / (int)totalRam;
            mActivity.RAM_ALL = lastValue;
            mActivity.RAM_FREE = freeValue;
            str = context.getString(R.string.ram_total)+ " " + lastValue+" \n" + context.getString(R.string.ram_clear)+" " + freeValue_cl + " \n" + context.getString(R.string.ram_free) + " " + freeValue;

        } else if ((number == 1) & Settings.context != null) {
            // This string holds only a number, because `onPostExecute` parses it with
            // `Integer.parseInt`.
            str = ""+(int)free1*100 / (int)totalRam;
        }

        return str;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before `doInBackground`. It marks a clear as running, or fills the
        // wave to 100 while the work runs.
        if (number == 0 & mActivity.context != null) {
            mActivity.isClearsEnabled = true;
        } else if (number == 1 & Settings.context != null) {
            Settings.mWaveLoadingView.setProgressValue(100);
        }
    }

    @Override
    protected void onPostExecute(String str) {

        if (number == 0 & mActivity.context != null) {
            // Clears the running flag set in `onPreExecute` and shows the OK button with the
            // summary text.
            mActivity.isClearsEnabled = false;
            mActivity.btn_ok.setVisibility(View.VISIBLE);
            mActivity.textView.setText(str);

        } else if ((number == 1) & Settings.context != null) {
            Settings.mWaveLoadingView.setProgressValue(Integer.parseInt(str));
            // The wave shows the percentage of memory available, and the title shows the rest: 44
            // gives "56%".
            Settings.mWaveLoadingView.setCenterTitle((100-Integer.parseInt(str))+"%");
            // Shows the total and free values from the second reading.
            Settings.ramAll.setText(context.getString(R.string.ram_total)+" "+lastValue);
            Settings.ramFree.setText(context.getString(R.string.ram_free)+" "+freeValue);

        }
    }
}
