package br.vallefen.pergamum.exemplos;

import java.applet.Applet;
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JFrame;

/**
 * Does a web page's part for an applet, and no more: creates the applet named on the command line,
 * shows it in a window, calls init and start, then reads standard input, one call a line as the
 * page's script makes it (a public method of the applet and its arguments, separated by spaces;
 * "" is the empty text, and an int parameter takes its text as a number), prints each result or
 * exception, and at the end of input calls stop and destroy.
 */
public class AppletHost {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		JFrame janela = new JFrame(args[0]);
		EventQueue.invokeAndWait(() -> janela.add(applet));
		applet.init();
		EventQueue.invokeAndWait(() -> {
			janela.pack();
			janela.setVisible(true);
		});
		applet.start();

		BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
		for (String linha; (linha = entrada.readLine()) != null;) {
			String[] partes = linha.trim().split("\\s+");
			if (partes[0].isEmpty())
				continue;
			Object[] argumentos = new Object[partes.length - 1];
			for (int i = 0; i < argumentos.length; i++)
				argumentos[i] = "\"\"".equals(partes[i + 1]) ? "" : partes[i + 1];
			try {
				Method metodo = metodo(applet, partes[0], argumentos.length);
				for (int i = 0; i < argumentos.length; i++)
					if (metodo.getParameterTypes()[i] == int.class)
						argumentos[i] = Integer.valueOf((String) argumentos[i]);
				System.out.println(metodo.invoke(applet, argumentos));
			} catch (InvocationTargetException e) {
				System.out.println(e.getCause());
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		applet.stop();
		applet.destroy();
		janela.dispose();
		System.exit(0);
	}

	/** The applet's public method of that name taking that many texts or numbers. */
	private static Method metodo(Applet applet, String nome, int argumentos) throws NoSuchMethodException {
		for (Method m : applet.getClass().getMethods()) {
			if (m.getName().equals(nome) && m.getParameterCount() == argumentos) {
				boolean textos = true;
				for (Class<?> tipo : m.getParameterTypes())
					textos &= tipo == String.class || tipo == int.class;
				if (textos)
					return m;
			}
		}
		throw new NoSuchMethodException(nome + " with " + argumentos + " text or number arguments");
	}
}
