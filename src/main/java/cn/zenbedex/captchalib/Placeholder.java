/*
 * Empty package-private class with only a no-argument constructor.
 */
package cn.zenbedex.captchalib;

class Placeholder {
    Placeholder() {
    }
}
