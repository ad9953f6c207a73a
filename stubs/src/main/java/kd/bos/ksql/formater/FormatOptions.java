// Stand-in for the platform's kd.bos.ksql.formater.FormatOptions; no option is read here.
package kd.bos.ksql.formater;

public class FormatOptions {
}
