/*
 * Plain holder for one help entry: a question string and its answer.
 */
package com.syrovik.happy.model;

/**
 * 帮助实体类
 */

public class HelpData {
    public String question;
    public String answer;
}
