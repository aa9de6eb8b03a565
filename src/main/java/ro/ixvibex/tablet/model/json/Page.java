package ro.ixvibex.tablet.model.json;

/**
 * Information returned from the server after a request is performed.
 * 
 */
public class Page extends IxvibexData {

}
