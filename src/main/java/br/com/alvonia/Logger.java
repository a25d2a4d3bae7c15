package br.com.alvonia;

import android.util.Log;

import java.util.regex.Matcher;

public class Logger {

    private final String mName;

    private Logger(String name) {
        mName = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * Logs an error; each {} in the format takes the next argument, and a last Throwable argument is logged as the cause.
     */
    public void error(String format, Object... args) {
        Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String message = format;
        for (int i = 0; i < args.length - (cause == null ? 0 : 1); i++) {
            message = message.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(args[i])));
        }
        Log.e(mName, message, cause);
    }
}
