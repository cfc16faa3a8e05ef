/*
 * Groups a callback interface; BackPressListener receives back presses along with a type code.
 */
package dialog;

public class ListenerContract {
    /**
     * 界面自己处理返回键（BaseActivity 把返回键交给它）。
     */
    public interface BackPressListener {
        void onBack(int type);
    }
}
