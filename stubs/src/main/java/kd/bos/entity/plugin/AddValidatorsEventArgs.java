package kd.bos.entity.plugin;

/** Stand-in for the platform's event in which operation plug-ins add their validators. */
public class AddValidatorsEventArgs {
}
