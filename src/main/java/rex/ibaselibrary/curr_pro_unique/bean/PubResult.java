package rex.ibaselibrary.curr_pro_unique.bean;

/**
 * What cargo/save answers: the id of the cargo just published.
 */
public class PubResult {
    public int cargoId;
}
