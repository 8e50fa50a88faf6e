/*
 * Keeps the user's answers and the correct answers in two static arrays indexed by question. init
 * sizes both arrays and must run before any set or get. Each user answer is logged under its
 * one-based question number.
 */
package com.zalbera.cbt.Manager;

import android.util.Log;

public class AnswerManager {
    private static String[] answer;
    private static String[] true_answer;
    public static void setAns(String content, int id) {
        answer[id] = content;
        Log.v("" + (id + 1), content);
    }

    public static void setTrueAns(String content, int id) {
        true_answer[id] = content;
        Log.v("true is", content);
    }

    public static String getAns(int id) {
        return answer[id];
    }

    public static String getTrueAns(int id) {
        return true_answer[id];
    }

    public static void init(int size) {
        answer = new String[size];
        true_answer = new String[size];
    }

    public static void destroy() {
        answer = null;
    }
}
