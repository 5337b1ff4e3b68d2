/*
 * Row filled by bindItemRow for one stored number.
 */
package app.contacts;

public interface ForwardItemView {
    void setNumber(String phoneNumber);
    void setName(String name);
    void setChecked(boolean checked);

}
