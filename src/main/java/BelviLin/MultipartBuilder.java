package BelviLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** multipart/form-data body built from files, streams and texts, put into an HttpTransport. */
public class MultipartBuilder {
	public static final class Part {
		private String name = "", fileName;
		private byte[] data;
		private InputStream stream;
		private final List<String> headers = new ArrayList<>();

		public Part setName(String name) {
			this.name = name;
			return this;
		}

		public Part setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/** A "Name: value" header line of the part. */
		public Part addHeader(String header) {
			headers.add(header);
			return this;
		}
	}

	private final List<Part> parts = new ArrayList<>();

	private Part add(Part part) {
		parts.add(part);
		return part;
	}

	public Part addFile(String path) throws IOException {
		Part part = new Part();
		part.data = Files.readAllBytes(Path.of(path));
		part.fileName = Path.of(path).getFileName().toString();
		return add(part);
	}

	public Part addStream(InputStream stream) {
		Part part = new Part();
		part.stream = stream;
		return add(part);
	}

	public Part addText(String text) {
		Part part = new Part();
		part.data = text.getBytes(StandardCharsets.UTF_8);
		return add(part);
	}

	public void applyTo(HttpTransport transport) throws ReportException2 {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		try {
			transport.setBody(toBytes(boundary));
		} catch (IOException e) {
			throw ErrorUtils.wrap(e);
		}
		transport.setContentType("multipart/form-data; boundary=" + boundary);
	}

	/** The body: each part with its Content-Disposition and headers, then the closing boundary. */
	public byte[] toBytes(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Part part : parts) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part.name).append('"');
			if (part.fileName != null) {
				head.append("; filename=\"").append(part.fileName).append('"');
			}
			head.append("\r\n");
			part.headers.forEach(h -> head.append(h).append("\r\n"));
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(part.data != null ? part.data : part.stream.readAllBytes());
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
