// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.impl.connect.converter;

public final class JsonUtil {
}
