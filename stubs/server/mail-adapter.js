// Stand-in for a mail sending service: each mail that the Parse server hands over is written to a
// file in the given folder, named after the time it was sent and its recipient.
const fs = require('fs');
const path = require('path');

class MailAdapter {
  constructor({ folder }) {
    this.folder = folder;
  }

  async sendMail({ to, subject, text }) {
    fs.mkdirSync(this.folder, { recursive: true });
    const file = path.join(this.folder, `${Date.now()}-${to}.txt`);
    fs.writeFileSync(file, `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
  }
}

module.exports = MailAdapter;
