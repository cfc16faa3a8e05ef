/*
 * Holds a single configuration value, the square group id, readable only through its getter.
 */
package bean;

public class AppConfigBean {
    private String square_group_id;

    public String getSquare_group_id() {
        return square_group_id;
    }
}
