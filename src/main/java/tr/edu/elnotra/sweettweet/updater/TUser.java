package tr.edu.elnotra.sweettweet.updater;

/**
 * The updater's name for the stored Twitter user; the record itself is twitter.tuser.TUser.
 */
public class TUser extends twitter.tuser.TUser {

}
