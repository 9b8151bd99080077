// Stand-in for the app's backend server, which cannot be had here.
// An address a user has invoices mailed to.
package standin.server;

public class InvoiceAddressRecord {
    public int id;
    public String name, address, phone;
}
