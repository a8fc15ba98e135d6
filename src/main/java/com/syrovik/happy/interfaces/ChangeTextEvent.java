/*
 * Carries one ChangeContent reference; the constructor sets it and setContent can replace it
 * later, so readers see whichever object was set last.
 */
package com.syrovik.happy.interfaces;

import com.syrovik.happy.model.ChangeContent;

public class ChangeTextEvent {
    private ChangeContent content;

    public ChangeTextEvent(ChangeContent content) {
        this.content = content;
    }

    public ChangeContent getContent() {
        return content;
    }

    public void setContent(ChangeContent content) {
        this.content = content;
    }
}
