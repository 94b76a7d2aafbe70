/*
 * Plain holder for a client's id, name and email, all kept as text.
 */
package app.model;

/** One clients row as the client list shows it. */
public class Client {
    public String id;
    public String name;
    public String email;
}
