// Stand-in for the outside data-client library: an attachment key.
package com.tractrac.clientmodule.details;

/** A key for attachments; keys compare by identity. */
public class AttKey {
}
