/*
 * Events raised by the selection row holders and relayed by SelectionAdapter4; each selPos is the
 * row's adapter position.
 */
package com.pelromex.babytracker_android.component;

public interface SelectionItemCallback4 {
    void otherEdited(String newString);
    void itemSelected(int selPos);
    void itemUnSelected(int selPos);
    void itemUnhidden(int selPos);
    void itemEdited(String newString, int selPos);
    /**
     *  Callback should end editing UI immediately
     */
    void shouldEndEdit();
    void editItem(int selPos);
}
