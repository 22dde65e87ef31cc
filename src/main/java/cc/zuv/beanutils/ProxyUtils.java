package cc.zuv.beanutils;

/**
 * Proxy
 * 
 */
public class ProxyUtils
{
}
