package ro.ixvibex.tablet.component;

/**
 * This inherits all of IxvibexActivity's behaviour unchanged.
 */
public class IxvibexTVActivity extends IxvibexActivity {
}
