/*
 * Negotiates NPN on a JDK through Jetty's NPN classes, reached by reflection. setProtocols builds
 * a dynamic proxy for the client and server provider interfaces, answered by a Provider holding
 * the offered names, and stores it on the socket with putMethod. getSelectedProtocol fetches that
 * provider back with getMethod and reads the name its Provider recorded. Reflection failures come
 * out as RuntimeException.
 */
package com.squareup.okhttp.internal;

import com.squareup.okhttp.Protocol;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * The platform of a JDK with Jetty's NPN on its boot class path: the protocols are offered through a
 * provider put on the socket, and the one the peer chose is read back from the provider got from it.
 */
class JettyNpnPlatform extends Platform {
    private final Method putMethod;
    private final Method getMethod;
    private final Class<?> clientProviderClass;
    private final Class<?> serverProviderClass;

    JettyNpnPlatform(Method putMethod, Method getMethod, Class<?> clientProviderClass, Class<?> serverProviderClass) {
        this.putMethod = putMethod;
        this.getMethod = getMethod;
        this.clientProviderClass = clientProviderClass;
        this.serverProviderClass = serverProviderClass;
    }

    @Override
    public void setProtocols(SSLSocket socket, List<Protocol> protocols) {
        List<String> names = new ArrayList<String>();
        for (Protocol protocol : protocols) {
            // HTTP/1.0 is left out; each other protocol is offered by its toString form, in list
            // order.
            if (protocol != Protocol.HTTP_1_0) {
                names.add(protocol.toString());
            }
        }
        // The proxy implements both provider interfaces, so one object serves either role, and all
        // its calls reach the same Provider.
        Object provider = Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[]{clientProviderClass, serverProviderClass}, new Provider(names));
        try {
            putMethod.invoke(null, socket, provider);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        try {
            Object provider = getMethod.invoke(null, socket);
            // A null or non-proxy provider means none of ours was set, so no protocol is reported.
            if (provider == null || !Proxy.isProxyClass(provider.getClass())) {
                return null;
            }
            return ((Provider) Proxy.getInvocationHandler(provider)).selected;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers the provider's calls by their form: whether NPN is supported, the protocols offered,
     * the choice among the server's protocols, the protocol chosen, and the news that NPN is unsupported.
     */
    private static class Provider implements InvocationHandler {
        private final List<String> protocols;
        String selected;

        Provider(List<String> protocols) {
            this.protocols = protocols;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Class<?> returnType = method.getReturnType();
            int arity = args == null ? 0 : args.length;
            // equals, hashCode and toString are run on the handler itself.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            } else if (returnType == boolean.class && arity == 0) {
                return true;
            } else if (List.class.isAssignableFrom(returnType) && arity == 0) {
                return protocols;
            } else if (returnType == String.class && arity == 1 && args[0] instanceof List) {
                List<?> offered = (List<?>) args[0];
                for (String protocol : protocols) {
                    if (offered.contains(protocol)) {
                        return selected = protocol;
                    }
                }
                return selected = protocols.get(0);
            } else if (returnType == void.class && arity == 1 && args[0] instanceof String) {
                selected = (String) args[0];
                return null;
            } else if (returnType == void.class && arity == 0) {
                selected = null;
                return null;
            }
            return null;
        }
    }
}
