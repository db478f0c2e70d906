package com.bellatec.facehub.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the app in front by reading /proc, for Android versions where ActivityManager no longer
 * tells other apps' tasks. An app process in the foreground has an oom_score_adj of 0 and is not
 * in the background cpu group; of those, the one with the lowest oom_score is taken.
 */
public class ProcessManager {

    /**
     * First Linux uid given to installed apps.
     */
    private static final int FIRST_APPLICATION_UID = 10000;

    /**
     * Returns the command line of the foreground app process, its arguments separated by spaces:
     * the package name comes first (a secondary process has ":name" after it). Null if none is
     * found.
     */
    public static String getForegroundApp() {
        // Null when /proc cannot be listed.
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return null;
        }
        int lowestOomScore = Integer.MAX_VALUE;
        String foregroundProcess = null;
        for (File file : files) {
            // Only the numeric entries of /proc are processes, named by their pid.
            if (!file.isDirectory() || !isNumber(file.getName())) {
                continue;
            }
            try {
                String cgroup = read(new File(file, "cgroup"));
                // Only app processes: their cpu accounting group is named after their uid.
                int uid = getUid(cgroup);
                // Also skips a process whose cgroup names no uid, since getUid then gives -1.
                if (uid < FIRST_APPLICATION_UID) {
                    continue;
                }
                if (cgroup.contains("bg_non_interactive")) {
                    continue;
                }
                // The arguments in cmdline are separated by NUL characters.
                String cmdline = read(new File(file, "cmdline")).replace('\0', ' ').trim();
                // An empty cmdline (kernel threads, for example) cannot name a package.
                if (cmdline.length() == 0) {
                    continue;
                }
                int oomScoreAdj = Integer.parseInt(read(new File(file, "oom_score_adj")).trim());
                if (oomScoreAdj != 0) {
                    continue;
                }
                int oomScore = Integer.parseInt(read(new File(file, "oom_score")).trim());
                // On equal scores, the first process found in listing order is kept.
                if (oomScore < lowestOomScore) {
                    lowestOomScore = oomScore;
                    foregroundProcess = cmdline;
                }
            } catch (IOException | NumberFormatException e) {
                // The process ended while being read, or its files are not readable.
            }
        }
        return foregroundProcess;
    }

    /**
     * Reads the uid from a cgroup line such as "3:cpuacct:/uid_10063/pid_1234"; -1 if there is
     * none.
     */
    private static int getUid(String cgroup) {
        int start = cgroup.indexOf("uid_");
        if (start < 0) {
            return -1;
        }
        start += 4;
        int end = start;
        // Stops at the first non-digit, e.g. the "/" in "uid_10063/pid_1234" ends the uid at
        // 10063.
        while (end < cgroup.length() && Character.isDigit(cgroup.charAt(end))) {
            end++;
        }
        if (end == start) {
            return -1;
        }
        // A uid too long for an int throws NumberFormatException, which the caller treats as a
        // process to skip.
        return Integer.parseInt(cgroup.substring(start, end));
    }

    private static boolean isNumber(String name) {
        if (name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String read(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing '\n', so callers trim before parsing a number.
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
