/*
 * Holds a theatre's id, name, address and phone.
 */
package ro.ixvibex.tablet.model.json;

public class Theatre extends IxvibexData {
	public String id;
	public String name;
	public String address;
	public String phone;
}
